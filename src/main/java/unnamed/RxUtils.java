/*
 * Supplies two Rx transformers. One subscribes on the io scheduler and delivers on the main
 * thread. The other turns any error into a ResponseThrowable, so subscribers deal with a single
 * error type.
 */
package unnamed;

import com.jalmetro.call.http.ResponseThrowable;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Transformers every request goes through: its threads, and its errors as a ResponseThrowable.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RxUtils {

    public static ObservableTransformer schedulersTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static ObservableTransformer exceptionTransformer() {
        return upstream -> upstream.onErrorResumeNext(
                (io.reactivex.functions.Function<Throwable, Observable>) e -> Observable.error(toResponseThrowable(e)));
    }

    // An existing ResponseThrowable passes through unchanged. An HTTP status error keeps its code,
    // so a 404 becomes code 404 with "Server error 404". Any other IOException becomes a
    // connection failure with code 1002. Everything else gets 1000 and its own message, or
    // "Unknown error" when it has none.
    private static ResponseThrowable toResponseThrowable(Throwable e) {
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            return new ResponseThrowable(code, "Server error " + code, e);
        }
        if (e instanceof IOException) {
            return new ResponseThrowable(1002, "Network connection failed", e);
        }
        return new ResponseThrowable(1000, e.getMessage() == null ? "Unknown error" : e.getMessage(), e);
    }
}
