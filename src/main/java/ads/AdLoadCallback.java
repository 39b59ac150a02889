/*
 * Callback for the outcome of a load: an error on failure, or the loaded T on success.
 */
package ads;

public abstract class AdLoadCallback<T> {
    public abstract void onLoadFailure(LoadAdError loadAdError);

    public abstract void onLoadSuccess(T t);
}
