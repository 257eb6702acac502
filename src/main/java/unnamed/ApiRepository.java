/*
 * Gives the screens one object for both remote and local data. Each network method passes its
 * header map, and for POSTs its JSON body, straight to a Retrofit interface and returns the RxJava
 * Observable unchanged. The database methods forward to the Room DAO in the same way. Both the
 * client and the database handle are built once, in the constructor, from the given Context. No
 * method here subscribes, picks threads or handles errors; callers do all of that on the returned
 * streams.
 */
package unnamed;

import android.content.Context;

import androidx.room.Room;

import com.google.gson.JsonObject;
import com.jalmetro.call.R;
import com.jalmetro.call.entity.CallInfo;
import com.jalmetro.call.entity.CallRecord;
import com.jalmetro.call.entity.CallStatus;
import com.jalmetro.call.entity.CountryAreaCodeRate;
import com.jalmetro.call.entity.CountryAreaCodeRecord;
import com.jalmetro.call.entity.CountryInfo;
import com.jalmetro.call.entity.CreditProductsType;
import com.jalmetro.call.entity.EventInfo;
import com.jalmetro.call.entity.InitStatus;
import com.jalmetro.call.entity.InviteInfo;
import com.jalmetro.call.entity.TokenInfo;
import com.jalmetro.call.entity.UserInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The app's data: the server's answers (base URL from the string resource server_base_url) and the
 * local database of call records and countries.
 */
public class ApiRepository {

    /** The server's paths, see the client/server contract. */
    interface ApiService {
        /**
         * The paths have no leading slash, so Retrofit appends them to the base URL's path instead
         * of replacing that path.
         */
        @POST("api/token")
        Observable<TokenInfo> obtainToken(@HeaderMap Map<String, String> header);

        @POST("api/user/init")
        Observable<InitStatus> initUser(@HeaderMap Map<String, String> header, @Body JsonObject body);

        @GET("api/country/list")
        Observable<CountryInfo> getPhoneAreaCodeInfo(@HeaderMap Map<String, String> header);

        @GET("api/user/info")
        Observable<UserInfo> getUserInfo(@HeaderMap Map<String, String> header);

        @GET("api/products")
        Observable<CreditProductsType> getBuyCreditType(@HeaderMap Map<String, String> header);

        @GET("api/invite/info")
        Observable<InviteInfo> getInviteInfo(@HeaderMap Map<String, String> header);

        /**
         * A POST to api/call/info that answers with CallInfo. The repository exposes it under the
         * capitalised name Call.
         */
        @POST("api/call/info")
        Observable<CallInfo> call(@HeaderMap Map<String, String> header, @Body JsonObject body);

        @POST("api/call/rate")
        Observable<CountryAreaCodeRate> getCallRateByCountryCode(@HeaderMap Map<String, String> header, @Body JsonObject body);

        @POST("api/event")
        Observable<EventInfo> addEvent(@HeaderMap Map<String, String> header, @Body JsonObject body);

        @POST("api/call/status")
        Observable<CallStatus> obtainCallStatus(@HeaderMap Map<String, String> header, @Body JsonObject body);
    }

    /**
     * Shared by every network method below.
     */
    private final ApiService api;
    private final CallRecordDao dao;

    public ApiRepository(Context context) {
        // Retrofit.Builder.baseUrl throws IllegalArgumentException unless the URL's path ends in a
        // slash, so server_base_url must keep its trailing slash. Gson maps the JSON onto the
        // entity classes, and the RxJava2 adapter lets the interface return Observable.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        // Each call to this constructor builds its own Room database object over the file named
        // here. Only that database's DAO is kept.
        dao = Room.databaseBuilder(context, AppDatabase.class, "jalmetro_call.db")
                .build()
                .callRecordDao();
    }

    /**
     * The Observables from Retrofit's RxJava2 adapter are cold. The request goes out only when the
     * stream is subscribed, and once again for each new subscription.
     */
    public Observable<TokenInfo> obtainToken(Map<String, String> header) {
        return api.obtainToken(header);
    }

    public Observable<InitStatus> initUser(Map<String, String> header, JsonObject body) {
        return api.initUser(header, body);
    }

    public Observable<CountryInfo> getPhoneAreaCodeInfo(Map<String, String> header) {
        return api.getPhoneAreaCodeInfo(header);
    }

    public Observable<UserInfo> getUserInfo(Map<String, String> header) {
        return api.getUserInfo(header);
    }

    public Observable<CreditProductsType> getBuyCreditType(Map<String, String> header) {
        return api.getBuyCreditType(header);
    }

    public Observable<InviteInfo> getInviteInfo(Map<String, String> header) {
        return api.getInviteInfo(header);
    }

    /** The country and rate of the number in body "to". */
    public Observable<CallInfo> Call(Map<String, String> header, JsonObject body) {
        // Forwards to ApiService.call unchanged.
        return api.call(header, body);
    }

    public Observable<CountryAreaCodeRate> getCallRateByCountryCode(Map<String, String> header, JsonObject body) {
        return api.getCallRateByCountryCode(header, body);
    }

    public Observable<EventInfo> addEvent(Map<String, String> header, JsonObject body) {
        return api.addEvent(header, body);
    }

    public Observable<CallStatus> obtainCallStatus(Map<String, String> header, JsonObject body) {
        return api.obtainCallStatus(header, body);
    }

    /** Newest first; emits again whenever the records change. */
    public Flowable<List<CallRecord>> getCallRecords() {
        // Room re-emits this Flowable whenever the table changes, so the stream does not complete
        // by itself. Callers must dispose of it.
        return dao.getCallRecords();
    }

    /** Emits again whenever the table changes. */
    public Flowable<List<CountryAreaCodeRecord>> getCountryAreaCodeRecords() {
        return dao.getCountryAreaCodeRecords();
    }

    public Completable insertCountryRecord(CountryAreaCodeRecord... records) {
        return dao.insertCountryRecord(records);
    }

    /** Fails with "Query returned empty result set..." when the number has no record. */
    public Single<CallRecord> getCallRecordByCallNumber(String callNumber) {
        // Room reports a missing row by erroring the Single, not by emitting null. Callers
        // therefore handle the "no record yet" case in onError.
        return dao.getCallRecordByCallNumber(callNumber);
    }

    public Completable update(CallRecord callRecord) {
        return dao.update(callRecord);
    }

    /**
     * A record whose key already exists fails this insert, just as a duplicate does in
     * insertCountryRecord.
     */
    public Completable insertCallRecord(CallRecord callRecord) {
        return dao.insertCallRecord(callRecord);
    }
}
