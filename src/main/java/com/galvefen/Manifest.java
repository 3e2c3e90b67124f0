/*
 * Holds the custom push permission name as a constant for code to reference.
 */
package com.galvefen;

public final class Manifest {
    public static final class permission {
        /**  
         * 自定义权限 用于限制只有本应用才能接收返回的消息
         */
        public static final String MIPUSH_RECEIVE = "com.galvefen.permission.MIPUSH_RECEIVE";
    }
}
