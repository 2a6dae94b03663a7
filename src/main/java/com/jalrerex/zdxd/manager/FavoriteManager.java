/*
 * Wraps the favorite endpoints of ExpertApi in static helpers that build an API proxy on each call
 * and adapt the Retrofit callback to a Listener. For save, delete and status, a parsed reply
 * forwards the server's success flag and message. A transport or parse failure reports false with
 * null data and logs the error. Results arrive asynchronously, so the listener has not run yet
 * when a method returns.
 */
package com.jalrerex.zdxd.manager;

import android.content.Context;
import android.util.Log;

import com.jalrerex.zdxd.http.ExpertApi;
import com.jalrerex.zdxd.http.RetrofitUtils;
import com.jalrerex.zdxd.models.FavoriteInfo;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.utils.Listener;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteManager {
    private static final String TAG = "FavoriteManager";

    /**
     * 将一条有关资讯或问题添加至用户收藏夹
     *
     * @param context      上下文
     * @param userId       用户ID
     * @param contentId    用户收藏的内容ID
     * @param contentType  用户收藏的内容类型
     * @param name         内容的标题
     * @param logo         内容的logo
     * @param listener     回调信息
     */
    public static void save(final Context context, int userId, int contentId, int contentType, String name, String logo, final Listener<Boolean, Object> listener) {
        RetrofitUtils.createApi(context, ExpertApi.class).favoriteSave(userId, contentId, contentType, name, logo, new Callback<StatusModel>() {
            @Override
            public void success(StatusModel statusModel, Response response) {
               // The server's flag decides the boolean, so a reply with success false still
               // reports false, with the server message as data.
               listener.onCallBack(statusModel.isSuccess(),statusModel.getMsg());
            }

            @Override
            public void failure(RetrofitError error) {
                // Data is null here, whereas a refusal from the server carries its message; that
                // difference is the only way to tell the two apart.
                listener.onCallBack(false, null);
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * 将一条有关资讯或问题从用户收藏夹中删除
     *
     * @param context      上下文
     * @param userId       用户ID
     * @param contentIds   用户收藏的内容ID,用','间隔
     * @param contentTypes 用户收藏的内容类型,与内容ID对应,用','间隔
     * @param listener     回调信息
     */
    public static void delete(final Context context, int userId, String contentIds, String contentTypes, final Listener<Boolean, Object> listener) {
        // contentIds and contentTypes must have matching positions, as in "3,7" with their two
        // types, so each id is deleted with its own type.
        RetrofitUtils.createApi(context, ExpertApi.class).favoriteDelete(userId, contentIds, contentTypes, new Callback<StatusModel>() {
            @Override
            public void success(StatusModel statusModel, Response response) {
                listener.onCallBack(statusModel.isSuccess(), statusModel.getMsg());

            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, null);
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * 查询指定用户是否已收藏该内容
     *
     * @param context     上下文
     * @param userId      用户ID
     * @param contentId   用户收藏的内容ID
     * @param contentType 用户收藏的内容类型
     * @param listener    回调信息
     */
    public static void status(final Context context, int userId, int contentId, int contentType, final Listener<Boolean, Object> listener) {
        // The success flag is used as the answer to whether the item is favorited, so a failed
        // request also reads as false, with null data.
        RetrofitUtils.createApi(context, ExpertApi.class).favoriteStatus(userId, contentId, contentType, new Callback<StatusModel>() {
            @Override
            public void success(StatusModel statusModel, Response response) {
                listener.onCallBack(statusModel.isSuccess(), statusModel.getMsg());
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, null);
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * 获取用户的收藏夹列表
     *
     * @param context  上下文
     * @param userId   用户ID
     * @param listener 回调信息
     */
    public static void list(final Context context, int userId, final Listener<Boolean, List<FavoriteInfo>> listener) {
        // The data flag is always passed as true here.
        RetrofitUtils.createApi(context, ExpertApi.class).favoriteList(userId, true, new Callback<List<FavoriteInfo>>() {
            @Override
            public void success(List<FavoriteInfo> favoriteInfos, Response response) {
                // Any list the converter produces reports true, including an empty one; only a
                // RetrofitError reports false.
                listener.onCallBack(true, favoriteInfos);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, null);
                Log.e(TAG, error.toString());
            }
        });
    }
}
