/*
 * Callback interface taking a class id and two type codes, with an optional class name.
 */
package com.lorvalia.entities;

// 用于一级分类转到分类
public interface ProductFiliter {
    public void fromClass(int classId, int otype, int ptype);
    public void setClass(String className, int classId, int otype, int ptype);
}
