/*
 * Serializable holder that pairs brand groups with a separate flat list of recommended brands.
 */
package com.lorvalia.entities;

import java.io.Serializable;
import java.util.List;

// 品牌分类及推荐品牌信息；
public class BrandCmtAndGroupInfo implements Serializable {
    public List<BrandGroup> groupInfo;
    public List<BrandList> cmtData;
}
