/*
 * Turns OkGo raw HTTP responses into typed objects with Gson and reports failures as toasts. The
 * target type comes from the Type constructor, else the Class constructor, else the first type
 * argument of the subclass's generic superclass. BaseResponse results get special handling: a Void
 * payload is read through SimpleResponse, and other payloads are parsed whole, with msg shown when
 * the call did not succeed. onError re-parses the error body with the superclass type and stores
 * it on the response; if that fails, it maps the transport exception to a local code and message.
 * Cached results reach the same onSuccess as network ones.
 */
package com.android.groupsharetrip.network

import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.ELog

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.google.gson.JsonParseException
import com.lzy.okgo.exception.StorageException

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import okhttp3.Response as RawResponse
import okhttp3.ResponseBody

abstract class JsonCallback<T> : AbsCallback<T> {

    private val logTag = JsonCallback::class.java.simpleName
    /**
     * Set only by the Type constructor; in convertResponse it takes priority over mClass and over
     * the reflected superclass type.
     */
    private var mType: Type? = null
    private var mClass: Class<T>? = null

    private fun loge(s: String) {
        ELog.i(logTag, s)
    }

    private fun showToast(s:String) {
        CustomToast.showToast(TripApplication.context,s)
    }

    /**
     * With no explicit type, T is read by reflection, so the callback must be an anonymous or
     * named subclass that binds T, e.g. object : JsonCallback<BaseResponse<List<String>>>() {}.
     */
    constructor() {}
    constructor(type: Type) {
        mType = type
    }

    constructor(aClass: Class<T>) {
        mClass = aClass
    }


    /**
     * 解析网络返回的 response 对象，生成onSuccess回调中需要的数据对象
     */
    override fun convertResponse(response: RawResponse?): T? {
        if (response == null) return null
        val body: ResponseBody  = response.body() ?: return null
        val gson = GsonBuilder().serializeNulls().create()
        val jsonReader = JsonReader(body.charStream())
        var jsonObj: T? = null
        val genType = javaClass.genericSuperclass
        if (mType != null) jsonObj = gson.fromJson(jsonReader, mType)
        else if(mClass!=null) jsonObj = gson.fromJson(jsonReader, mClass)
        else {
            // The cast throws ClassCastException when the runtime class extends JsonCallback
            // without concrete type arguments.
            val type = (genType as ParameterizedType).actualTypeArguments[0]
            // A plain type such as String has no type arguments, so it is parsed directly.
            if(type !is ParameterizedType){
                jsonObj = gson.fromJson<T>(jsonReader, type)
            }else{
                val typeArguments = type.rawType
                val targetType = type.actualTypeArguments[0]
                if (typeArguments != BaseResponse::class.java) {
                    //非BaseResponse类型,直接按泛型类型解析
                    jsonObj = gson.fromJson<T>(jsonReader, type)
                } else {
                    // A BaseResponse<Void> has no payload to read, so only code and msg are parsed
                    // and then copied into a BaseResponse<Void>.
                    if(targetType == Void::class.java){
                        //BaseResponse<Void>,只解析code和msg
                        val simpleResponse = gson.fromJson<SimpleResponse>(jsonReader,SimpleResponse::class.java)
                        jsonObj = simpleResponse.toBaseResponse() as T
                    }else{
                        //BaseResponse<T>,业务失败时提示msg
                        try {
                            val baseResponse: BaseResponse<*>? = gson.fromJson(jsonReader, type)
                            // The toast is skipped when parsing yields null, when the call
                            // succeeded, when code is "401", or when msg is empty.
                            if (baseResponse != null && !baseResponse.isSuccess() && baseResponse.code != "401" && baseResponse.msg != "") {
                                showToast(baseResponse.msg)
                            }
                            // This path returns early and would skip the close further down, so it
                            // closes the response here.
                            response.close()
                            return baseResponse as T
                        } catch (e: Exception) {
                            ELog.logeException(e, logTag)
                            throw IllegalStateException("错误代码:$e")
                        }
                    }
                }
            }
        }
        // Closes the response for the plain, non-BaseResponse and Void paths.
        response.close()
        return jsonObj
    }

    /** 通过无参构造器反射创建实例  */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Its own reified T shadows the class's T; setting isAccessible lets even a private no-arg
     * constructor be called.
     */
    inline fun <reified T> new(): T {
        val declaredConstructor = T::class.java.getDeclaredConstructor()
        declaredConstructor.isAccessible = true
        return declaredConstructor.newInstance()
    }

    /** http请求成功回调  */
    override fun onSuccess(response: Response<T>?) {}

    /** 缓存成功的回调  */
    override fun onCacheSuccess(response: Response<T>?) {
        super.onCacheSuccess(response)
        // Cached data goes through the same onSuccess, so subclasses treat cached and network
        // results alike.
        onSuccess(response)
    }

    /** http请求错误的回调  */
    override fun onError(response: Response<T>) {
        super.onError(response)
        // Stays "" until the error body has been parsed, so the fallback below runs only when
        // parsing did not get that far.
        var code = ""
        try {
            // If rawResponse is null or the body does not fit the type, the exception lands in the
            // catch block and the fallback message is shown instead.
            if(response.rawResponse.body() == null) return
            val body: ResponseBody = response.rawResponse.body()!!
            val gson = GsonBuilder().serializeNulls().create()
            val genType = javaClass.genericSuperclass
            // Uses the reflected superclass type even when mType or mClass was given, and expects
            // it to describe a BaseResponse.
            val type = (genType as ParameterizedType).actualTypeArguments[0]
            val baseResponse = gson.fromJson<BaseResponse<*>>(JsonReader(body.charStream()), type)
            // The parsed body replaces the response body, so later readers of this response see
            // the server's code and msg.
            response.setBody(baseResponse as T)
            code = baseResponse.code
            // Unlike convertResponse, any non-null msg is shown here, whatever the code.
            baseResponse.msg?.let { showToast(it) }
        } catch (e: Exception) {
            loge("onError:${ELog.getExceptionStr(e)}")
            if(code == "") {
                val ex = response.exception
                val baseResponse = BaseResponse<Any?>()
                // Each transport exception maps to its own negative code, e.g. a
                // SocketTimeoutException gives "-3" and a timeout message; anything unmatched
                // gives "-1".
                if (ex is UnknownHostException || ex is ConnectException) {
                    baseResponse.code = "-2"
                    baseResponse.msg = "网络连接失败，请检查网络"
                } else if (ex is SocketTimeoutException || ex is TimeoutException) {
                    baseResponse.code = "-3"
                    baseResponse.msg = "网络连接超时，请检查网络"
                } else if (ex is JsonParseException) {
                    baseResponse.code = "-4"
                    baseResponse.msg = "数据解析异常"
                } else if (ex is StorageException) {
                    baseResponse.code = "-5"
                    baseResponse.msg = "没有权限访问网络"
                } else {
                    baseResponse.code = "-1"
                    baseResponse.msg = "服务器繁忙，请稍后再试"
                }
                loge(baseResponse.msg)
                loge(ELog.getExceptionStr(ex as Exception))
                showToast(baseResponse.msg)
            }
        }
    }




    /**
     * Adds nothing to the superclass behaviour.
     */
    override fun onFinish() {
        super.onFinish()
    }


}
