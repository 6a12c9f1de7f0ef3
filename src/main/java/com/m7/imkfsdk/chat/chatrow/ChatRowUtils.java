/*
 * Maps a chat message's msgType string to an integer row type, so each kind of message can get its
 * own row layout. Each known type maps to a multiple of 100 from 200 to 2100, and any other string
 * gives 0.
 */
package com.m7.imkfsdk.chat.chatrow;

import com.moor.imkf.model.entity.FromToMessage;

public class ChatRowUtils {
    public ChatRowUtils() {
    }

    public static int getChattingMessageType(FromToMessage fromToMessage) {
        // Stays 0 for any type not listed below, for example "location".
        int ret = 0;
        // A switch on a String throws NullPointerException when msgType is null, so the message
        // must have its type set.
        switch(fromToMessage.msgType) {
            case "text":
                ret = 200;
                break;
            case "image":
                ret = 300;
                break;
            case "voice":
                ret = 400;
                break;
            case "investigate":
                ret = 500;
                break;
            case "file":
                ret = 600;
                break;
            case "iframe":
                ret = 700;
                break;
            case "breaktips":
                ret = 800;
                break;
            case "trip_query":
                ret = 900;
                break;
            case "richText":
                ret = 1300;
                break;
            case "cardInfo":
                ret = 1400;
                break;
            case "card":
                ret = 1500;
                break;
            case "video":
                ret = 1600;
                break;
            case "msgTask":
                ret = 1700;
                break;
            case "newCard":
                ret = 2000;
                break;
            case "newCardInfo":
                // This is the last case, so it needs no break before reaching the return.
                ret = 2100;
        }

        return ret;
    }
}
