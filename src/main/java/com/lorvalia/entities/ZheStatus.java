/*
 * Serializable status reply made of an integer error status and its message text.
 */
package com.lorvalia.entities;

import java.io.Serializable;

public class ZheStatus implements Serializable {
    // 错误状态
    public int      errStatus;
    //错误提示
    public String   errRemark;
}
