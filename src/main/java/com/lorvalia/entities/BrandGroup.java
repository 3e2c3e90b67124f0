/*
 * Serializable numbered, named group that owns its own list of brand entries.
 */
package com.lorvalia.entities;

import java.io.Serializable;
import java.util.List;

public class BrandGroup implements Serializable {
    public int GroupId;
    public String GroupName;
    public List<BrandList> BrandList;
}
