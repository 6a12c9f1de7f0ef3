/*
 * Response wrapper whose BaseModel payload is a list of MessageEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class MessageListEntity extends BaseModel<List<MessageEntity>> {
}
