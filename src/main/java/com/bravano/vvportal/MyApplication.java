package com.bravano.vvportal;

import android.app.Application;
import android.content.Context;

import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.tools.LogTool;
import com.bravano.vvportal.worker.dbworker.DAO;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

    public static final ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * The application context, through which DBTool, DownloadDBTool and BroadcastTool reach it.
     */
    public static Context context;

    /**
     * The current member: the one who was logged in at start, later whoever logs in.
     */
    public static Member member;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        try {
            member = DAO.getInstance().getLastLoginMember();
        } catch (SQLException e) {
            LogTool.logE(e);
        }
    }
}
