/*
 * Holds the same brand groups and recommended-brand lists as the paired holder, under different
 * field names.
 */
package com.lorvalia.entities;

import java.io.Serializable;
import java.util.List;

public class BrandRankList implements Serializable {
    public List<BrandGroup> BrandGroup;
    public List<BrandList> CommendData;
}
