package com.evlador.user.model;

/**
 * Row of the notice list; the same as a message row.
 */
public class NoticeBean extends MessageBean {
}
