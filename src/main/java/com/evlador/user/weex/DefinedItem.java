/*
 * Holds one page mapping: a kind string, a target object such as a class, and optional parameters.
 */
package com.evlador.user.weex;

import com.alibaba.fastjson.JSONObject;

public class DefinedItem {

  public String type;
  public Object file;
  public JSONObject params;

  public DefinedItem(String type, Object file, JSONObject params) {
    this.type = type;
    this.file = file;
    this.params = params;
  }

}
