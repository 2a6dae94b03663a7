/*
 * Declares the Retrofit REST endpoints that the managers reach through RetrofitUtils.createApi.
 * Each method returns void and delivers the parsed body, or a RetrofitError, to its Callback
 * asynchronously. Paths are relative to the adapter's base URL. GET methods put every argument in
 * the query string, @FormUrlEncoded POSTs send form fields, and @Multipart POSTs send each @Part
 * as a separate part.
 */
package com.jalrerex.zdxd.http;

import com.jalrerex.zdxd.models.FavoriteInfo;
import com.jalrerex.zdxd.models.HomeModel;
import com.jalrerex.zdxd.models.InfoDetailModel;
import com.jalrerex.zdxd.models.InfoListModel;
import com.jalrerex.zdxd.models.MessageModel;
import com.jalrerex.zdxd.models.QuestionModel;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfoModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ExpertApi {


    /**
     * All profile values, including the account, travel in the query string; accountType takes the
     * UserManager ACCOUNT_TYPE_* values.
     */
    @GET("/user/loginWithOther")
    void loginWithOther(@Query("account") String account, @Query("accountType") int accountType, @Query("nickname") String nickname, @Query("headImg") String headImg, @Query("sex") int sex, Callback<UserInfoModel> callback);

    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("account") String account, @Field("password") String password, Callback<UserInfoModel> callback);

    @FormUrlEncoded
    @POST("/user/register")
    void register(@Field("account") String account, @Field("password") String password, @Field("nickname") String nickname, @Field("email") String email, @Field("sex") int sex, Callback<UserInfoModel> callback);

    @FormUrlEncoded
    @POST("/user/update")
    void update(@Field("clientToken") String clientToken, @Field("nickname") String nickname, Callback<UserInfoModel> callback);

    /**
     * Identifies the user by numeric id, whereas update identifies the user by clientToken.
     */
    @FormUrlEncoded
    @POST("/user/updatePassword")
    void updatePassword(@Field("id") int userId, @Field("oldPassword") String oldPassWord, @Field("password") String password, Callback<StatusModel> callback);

    /**
     * headImg is declared as a String part, not a TypedFile, so it is sent as text rather than as
     * file content.
     */
    @Multipart
    @POST("/user/uploadImg")
    void uploadImg(@Part("headImg") String headImg, @Part("clientToken") String clientToken, Callback<StatusModel> callback);

    @GET("/user/favorite/save")
    void favoriteSave(@Query("userId") int userId, @Query("contentId") int contentId, @Query("contentType") int contentType, @Query("name") String name, @Query("logo") String logo, Callback<StatusModel> callback);

    /**
     * Both arguments are comma-separated lists matched by position, e.g. contentIds "1,2" with
     * contentTypes "a,b" pairs item 1 with type a and item 2 with type b.
     */
    @GET("/user/favorite/delete")
    void favoriteDelete(@Query("userId") int userId, @Query("contentIds") String contentIds, @Query("contentTypes") String contentTypes, Callback<StatusModel> callback);

    @GET("/user/favorite/status")
    void favoriteStatus(@Query("userId") int userId, @Query("contentId") int contentId, @Query("contentType") int contentType, Callback<StatusModel> callback);

    @GET("/user/favorite/list")
    void favoriteList(@Query("userId") int userId, @Query("data") boolean data, Callback<List<FavoriteInfo>> callback);

    /**
     * start and limit page through the messages; the same pair pages the list endpoints below.
     */
    @GET("/user/message/list")
    void messageList(@Query("userId") int userId, @Query("start") int start, @Query("limit") int limit, Callback<MessageModel> callback);

    @GET("/zdxd/article/detail")
    void getHomeDetail(@Query("id") int id, Callback<InfoDetailModel> callback);

    @GET("/zdxd/question/detail")
    void getQuestionDetail(@Query("id") int id, Callback<InfoDetailModel> callback);

    @GET("/zdxd/article/home")
    void getHomeInfo(Callback<List<HomeModel>> callback);

    /**
     * Retrofit appends the query arguments to the fixed ones, e.g. start=0, limit=10, userId "42"
     * gives /zdxd/question/list?fields=userId&start=0&limit=10&keywords=42.
     */
    @GET("/zdxd/question/list?fields=userId")
    void getMyQuestionList(@Query("start") int start, @Query("limit") int limit, @Query("keywords") String userId, Callback<QuestionModel> callback);

    /**
     * Same endpoint as above, but with fields=name and like=true, so keywords carries a question
     * name instead of a user id.
     */
    @GET("/zdxd/question/list?fields=name&like=true")
    void getQuestitonList(@Query("start") int start, @Query("limit") int limit, @Query("keywords") String name, Callback<QuestionModel> callback);


    @GET("/zdxd/article/list?fields=name&like=true")
    void articleSearch(@Query("start") int start, @Query("limit") int limit, @Query("keywords") String name, Callback<InfoListModel> callback);


    /**
     * The int categoryId is sent as the keywords value against fields=categoryId.
     */
    @GET("/zdxd/article/list?fields=categoryId")
    void getHomeList(@Query("start") int start, @Query("limit") int limit, @Query("keywords") int categoryId, Callback<InfoListModel> callback);

    @Multipart
    @POST("/zdxd/question/save")
    void save(@Part("name") String name, @Part("content") String content, @Part("userName") String userName, @Part("userHeadImg") String userHeadImg, @Part("userId") int userId, @Part("images") TypedFile file0, @Part("images") TypedFile file1, @Part("images") TypedFile file2, @Part("images") TypedFile file3, @Part("images") TypedFile file4, Callback<StatusModel> callback);

    /**
     * Form-encoded counterpart of the favorite calls, adding the commenter's nickname, avatar and
     * text to the content id and type.
     */
    @FormUrlEncoded
    @POST("/user/comment/save")
    void commentSave(@Field("userId") int userId, @Field("headImg") String headImg, @Field("nickname") String nickname, @Field("contentId") int contentId, @Field("contentType") int contentType, @Field("content") String content, Callback<StatusModel> callback);
}
