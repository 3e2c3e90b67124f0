/*
 * Serializable user comment holding an id, a mobile code, the comment text and a creation date
 * string.
 */
package com.lorvalia.entities;

import java.io.Serializable;

//用户留言信息
public class UserProductComment implements Serializable {
    public int Id;
    public String MobileCode;
    public String Comment;
    public String CreateDate;

}
