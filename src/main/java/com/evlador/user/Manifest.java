/*
 * Holds the name of one custom permission as a string constant, so code can refer to it without
 * repeating the literal.
 */
package com.evlador.user;

public final class Manifest {

    public static final class permission {
        /**
         * 自定义的权限
         */
        public static final java.lang.String JPUSH_MESSAGE="com.evlador.user.permission.JPUSH_MESSAGE";
    }
}
