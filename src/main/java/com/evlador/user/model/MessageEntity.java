package com.evlador.user.model;

/**
 * Element of MessageListEntity; the same as a message row.
 */
public class MessageEntity extends MessageBean {
}
