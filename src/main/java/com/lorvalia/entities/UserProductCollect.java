/*
 * Serializable favorite record: an id, a mobile code and a creation date kept as text.
 */
package com.lorvalia.entities;

import java.io.Serializable;

// 用户商品收藏信息
public class UserProductCollect implements Serializable {
    public int Id;
    public String MobileCode;
    public String CreateDate;
}
