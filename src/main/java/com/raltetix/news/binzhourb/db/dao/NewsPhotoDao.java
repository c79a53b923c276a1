/*
 * DAO for NewsPhoto with Integer keys, matching the generated int Id. Like the other DAO,
 * construction can throw SQLException.
 */
package com.raltetix.news.binzhourb.db.dao;

import com.raltetix.news.binzhourb.data.NewsPhoto;
import com.raltetix.news.binzhourb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

public class NewsPhotoDao extends BaseDaoImpl<NewsPhoto, Integer> {

    public NewsPhotoDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), NewsPhoto.class);
    }
}
