package com.evlador.user.model;

import java.io.Serializable;

/**
 * Bank of the withdraw list; element of BankListEntity (no screen reads one yet).
 */
public class BankEntity implements Serializable {
}
