package cn.alvarel.alvarel2cv3.greenDao.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

import cn.alvarel.alvarel2cv3.greenDao.DaoMaster;

/**
 * 打开（按用户命名的）数据库；升级时保留已有数据，只补建缺少的表
 */
public class SQLiteUpdateHelper extends DaoMaster.OpenHelper {

    public SQLiteUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
