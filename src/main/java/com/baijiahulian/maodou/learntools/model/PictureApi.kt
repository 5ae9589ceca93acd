package com.baijiahulian.maodou.learntools.model

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PictureReadFinishBean
import com.baijiahulian.maodou.data.vo.QueryTicketResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Field
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

//绘本库、听录音
interface PictureApi {

    //首页绘本列表
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/homeList")
    fun homeList(@Field("uid") mobile: String, @Field("hbLevel") hbLevel: Int): Observable<PictureRespone>

    //消耗门票
    @GET("/api/feihua/v1/picBook/consumeTicket")
    fun consumeTicket(@Query("uid") uid: String,
                      @Query("picBookId") picBookId: String
    ): Observable<ConsumeTicketResponse>

    //绘本录音上传
    @Multipart
    @POST("/api/feihua/v1/picBook/recite/upload")
    fun uploadRecite(@PartMap map: HashMap<String, RequestBody>, @Part part: MultipartBody.Part): Observable<PictureReciteResponse>

    //获取用户在绘本障碍录音提交数目统计
    @GET("/api/feihua/v1/picBook/getFinishCount")
    fun getFinishCount(@Query("uid") uid: String): Observable<BaseResponse<PictureReadFinishBean>>

    //获取绘本、提交结果
    @GET("/api/feihua/v1/picBook/recite/record")
    fun getReciteRecord(@Query("uid") uid: String,
                        @Query("picBookId") picBookId: Int): Observable<PictureReciteResponse>

    //查询门票
    @GET("/api/feihua/v1/picBook/viewRight")
    fun viewRight(@Query("uid") uid: String,
                  @Query("picBookId") picBookId: String): Observable<QueryTicketResponse>

    //上报绘本阅读
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/session/report")
    fun reportSessionAck(@Field("uid") uid: String,
                         @Field("sessionId") sessionId: String,
                         @Field("picBookId") picBookId: String): Observable<Any>

    //首页轮播图
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/homeInfo")
    fun homeInfo(@Field("uid") mobile: String): Observable<PicHomeInfo>

    //上报绘本阅读
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/session/report")
    fun reportSession(@Field("uid") uid: String,
                      @Field("sessionId") sessionId: String,
                      @Field("picBookId") picBookId: String): Observable<BaseResponse<Any>>


    //设置绘本等级
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/setChosenLevelId")
    fun setChosenLevelId(@Field("uid") uid: String,
                         @Field("levelId") levelId: Int): Observable<Any>

}
