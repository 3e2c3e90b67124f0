/*
 * Serializable pair of name and value strings describing one product parameter.
 */
package com.lorvalia.entities;

import java.io.Serializable;

// 商品参数信息；
public class ProductParam implements Serializable {
    public String pname;
    public String vname;
}
