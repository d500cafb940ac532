/*
 * Maps PhotoDao entities to the PHOTO_DAO table for greenDAO: it creates and drops the table,
 * binds an entity's five fields to statement slots 1 to 5 for inserts and updates, and reads rows
 * back from cursor columns starting at a given offset. The column order is the same in the table,
 * in Properties, in both bindValues methods and in both readEntity methods, and all of them must
 * change together. The Long id is the key, stored in _id, and it is written back into the entity
 * after insert.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.branevia.futureclassroom.mvpmodule.greendao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PHOTO_DAO".
*/
public class PhotoDaoDao extends AbstractDao<PhotoDao, Long> {

    /**
     * Table name, matching the one written out in createTable and dropTable.
     */
    public static final String TABLENAME = "PHOTO_DAO";

    /**
     * Properties of entity PhotoDao.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, and the true flag marks Id as the
         * primary key stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImgPath = new Property(1, String.class, "imgPath", false, "IMG_PATH");
        public final static Property ImgName = new Property(2, String.class, "imgName", false, "IMG_NAME");
        public final static Property ImgNameWithSuffix = new Property(3, String.class, "imgNameWithSuffix", false, "IMG_NAME_WITH_SUFFIX");
        public final static Property Suffix = new Property(4, String.class, "suffix", false, "SUFFIX");
    }


    public PhotoDaoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also given the DaoSession.
     */
    public PhotoDaoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
        // a database that already has the table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_DAO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMG_PATH\" TEXT," + // 1: imgPath
                "\"IMG_NAME\" TEXT," + // 2: imgName
                "\"IMG_NAME_WITH_SUFFIX\" TEXT," + // 3: imgNameWithSuffix
                "\"SUFFIX\" TEXT);"); // 4: suffix
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_DAO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoDao entity) {
        // Clears earlier values first because statements are reused; a null field is then left
        // unbound and stored as NULL, and a null id lets SQLite assign the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(2, imgPath);
        }
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(3, imgName);
        }
 
        String imgNameWithSuffix = entity.getImgNameWithSuffix();
        if (imgNameWithSuffix != null) {
            stmt.bindString(4, imgNameWithSuffix);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(5, suffix);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoDao entity) {
        // Same binding as above for the platform SQLiteStatement; both versions must keep the same
        // slot order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(2, imgPath);
        }
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(3, imgName);
        }
 
        String imgNameWithSuffix = entity.getImgNameWithSuffix();
        if (imgNameWithSuffix != null) {
            stmt.bindString(4, imgNameWithSuffix);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(5, suffix);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so with offset 0 it reads column 0,
        // and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PhotoDao readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset to offset plus 4, with a NULL column read as
        // null.
        PhotoDao entity = new PhotoDao(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imgPath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgNameWithSuffix
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // suffix
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PhotoDao entity, int offset) {
        // Overwrites every field of the given entity, setting a field to null where its column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImgPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImgName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgNameWithSuffix(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSuffix(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PhotoDao entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key, and it is copied
        // into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PhotoDao entity) {
        // Returns null for a null entity or for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhotoDao entity) {
        // Needs a non-null entity; true once an id has been set or assigned by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows rows of existing entities to be updated through this DAO.
        return true;
    }
    
}
