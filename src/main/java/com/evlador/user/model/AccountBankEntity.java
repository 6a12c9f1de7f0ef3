package com.evlador.user.model;

import java.io.Serializable;

/**
 * Bank account of the user; element of AccountBankListEntity (no screen reads one yet).
 */
public class AccountBankEntity implements Serializable {
}
