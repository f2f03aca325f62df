package com.elnoren.mobile.clouddisk.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.network.Resource2;
import com.elnoren.network.retrofit.GET;
import com.elnoren.network.retrofit.POST;
import com.elnoren.network.retrofit.Query;
import com.elnoren.network.retrofit.Field;

/**
 * The cloud disk server API, built by ApiClientFactory's RetrofitBuilder. Each reply is turned
 * into the bean by the converter the caller adds.
 */
public interface CloudApi {

    /** The upload/access token of the logged-in user. */
    @GET("api/token/uservalidate")
    LiveData<Resource2<UserToken>> validateToken();

    /** One page of the folders under parentId in the personal cloud. */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listDirs(@Query("puid") String puid, @Query("fldid") String parentId,
                                                    @Query("page") int page, @Query("size") int size,
                                                    @Query("_token") String token);

    /** One page of the folders under parentId in the unit cloud. */
    @GET("api/share/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listDirectories(@Query("puid") String puid, @Query("fldid") String parentId,
                                                           @Query("page") int page, @Query("size") int size,
                                                           @Query("_token") String token);

    /** Moves the files resids (comma separated) into folderId in the personal cloud. */
    @POST("api/moveres")
    LiveData<Resource2<CloudListResponse>> moveFiles(@Field("puid") String puid, @Field("folderid") String folderId,
                                                     @Field("resids") String resids, @Field("_token") String token);

    /** Moves the files resids (comma separated) into folderId in the unit cloud. */
    @POST("api/share/moveres")
    LiveData<Resource2<CloudListResponse>> moveSarepanFiles(@Field("puid") String puid, @Field("folderid") String folderId,
                                                            @Field("resids") String resids, @Field("_token") String token);

    /** The token on the cloud disk host. */
    @GET("api/token/uservalidate")
    LiveData<Resource2<UserToken>> getToken();

    /** The user's rights on the unit cloud (super admin or not). */
    @GET("api/share/userauth")
    LiveData<Resource2<CloudUserAuthResponse>> getUserAuth(@Query("puid") String puid, @Query("_token") String token);

    /** One page of the files and folders under parentId in the personal cloud. */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> getPersonalFileList(@Query("puid") String puid, @Query("fldid") String parentId,
                                                               @Query("page") int page, @Query("size") int size,
                                                               @Query("_token") String token);

    /** One page of the files and folders under parentId in the unit cloud. */
    @GET("api/share/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> getUnitFileList(@Query("puid") String puid, @Query("fldid") String parentId,
                                                           @Query("page") int page, @Query("size") int size,
                                                           @Query("_token") String token);

    /** Copies the files resids (comma separated) owned by srcPuid into folderId of the unit cloud. */
    @POST("api/share/saveres")
    LiveData<Resource2<UnitCloudSaveResponse>> saveToUnitCloud(@Field("puid") String puid, @Field("resids") String resids,
                                                               @Field("srcPuid") String srcPuid, @Field("folderid") String folderId,
                                                               @Field("_token") String token);

    /**
     * Deletes the resource ids sent in the resids field from the unit cloud, under the api/share
     * prefix like the other unit cloud calls. The reply is read as a plain CloudBaseResponse. Like
     * every POST here, puid and _token go as fields, not query parameters.
     */
    @POST("api/share/delres")
    LiveData<Resource2<CloudBaseResponse>> deleteUnitFile(@Field("puid") String puid, @Field("resids") String resid,
                                                          @Field("_token") String token);

    /**
     * The same request against the personal cloud, on the path without the share prefix. A list
     * bean would not fit the reply, which is read as CloudBaseResponse as in deleteUnitFile.
     */
    @POST("api/delres")
    LiveData<Resource2<CloudBaseResponse>> deletePersonalFile(@Field("puid") String puid, @Field("resids") String resid,
                                                              @Field("_token") String token);

    /** One page of the files of a category (all, image, audio, video, doc, other). */
    @GET("api/getResByType")
    LiveData<Resource2<CloudListResponse>> getCategoryFileList(@Query("puid") String puid, @Query("type") String type,
                                                               @Query("page") int page, @Query("size") int size,
                                                               @Query("_token") String token);
}
