/*
 * Subclass of the JPush common service that adds nothing and only inherits JCommonService's
 * behaviour.
 */
package com.evlador.user.jpush;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
}
