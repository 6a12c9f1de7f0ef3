/* Working replacement for the 7moor customer-service SDK (not served by any registry), written
   from this app's calls: a chat message, of which ChatRowUtils reads the type. */
package com.moor.imkf.model.entity;

public class FromToMessage {
    /** text, image, voice, file, video, ... */
    public String msgType;
}
