package com.torbelor.gzscitechpark.db.model;

import android.content.Context;

import com.torbelor.gzscitechpark.callback.DbCallback;
import com.torbelor.gzscitechpark.db.entity.Module;
import com.torbelor.gzscitechpark.greendao.DaoMaster;
import com.torbelor.gzscitechpark.greendao.ModuleDao;
import com.torbelor.gzscitechpark.utils.GlobalSettings;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * 模块表的查询
 */
public class ModuleModel {
    private final ModuleDao moduleDao;

    public ModuleModel(Context context) {
        moduleDao = new DaoMaster(new DaoMaster.DevOpenHelper(context, GlobalSettings.DB_NAME).getWritableDb())
                .newSession().getModuleDao();
    }

    public void query(WhereCondition condition, DbCallback<List<Module>> callback) {
        callback.onDbSuccess(moduleDao.queryBuilder().where(condition).list());
    }
}
