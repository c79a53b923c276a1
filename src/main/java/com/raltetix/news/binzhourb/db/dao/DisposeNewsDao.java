/*
 * DAO for DisposeNewsContent with String keys, matching its Id field. The constructor throws
 * SQLException if ORMLite cannot map the class to its table.
 */
package com.raltetix.news.binzhourb.db.dao;

import com.raltetix.news.binzhourb.data.DisposeNewsContent;
import com.raltetix.news.binzhourb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

public class DisposeNewsDao extends BaseDaoImpl<DisposeNewsContent, String> {

    public DisposeNewsDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), DisposeNewsContent.class);
    }
}
