package cn.alvarel.alvarel2cv3.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import cn.alvarel.alvarel2cv3.greenDao.ormModel.Unread;

/**
 * DAO for table "UNREAD".
 */
public class UnreadDao extends AbstractDao<Unread, Long> {

    public static final String TABLENAME = "UNREAD";

    /**
     * Properties of entity Unread.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sendid = new Property(1, String.class, "sendid", false, "SENDID");
        public final static Property Msgid = new Property(2, String.class, "msgid", false, "MSGID");
        public final static Property Num = new Property(3, int.class, "num", false, "NUM");
    }


    public UnreadDao(DaoConfig config) {
        super(config);
    }

    public UnreadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"UNREAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SENDID\" TEXT," + // 1: sendid
                "\"MSGID\" TEXT," + // 2: msgid
                "\"NUM\" INTEGER NOT NULL );"); // 3: num
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Unread entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindString(2, sendid);
        }

        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(3, msgid);
        }
        stmt.bindLong(4, entity.getNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Unread entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindString(2, sendid);
        }

        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(3, msgid);
        }
        stmt.bindLong(4, entity.getNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Unread readEntity(Cursor cursor, int offset) {
        Unread entity = new Unread( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sendid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgid
            cursor.getInt(offset + 3) // num
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Unread entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNum(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Unread entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Unread entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Unread entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
