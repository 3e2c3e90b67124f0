/*
 * Serializable piece of a product description: a numeric type code plus its content string.
 */
package com.lorvalia.entities;

import java.io.Serializable;

// 商品描述信息；
public class ProductContentInfo implements Serializable{
    public int content_type;
    public String content;
}
