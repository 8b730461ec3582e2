/*
 * One class serves both Maybe and Single sources, so a subclass writes onSuccess and onError once
 * and can be disposed as a single observer. Only a Maybe calls onComplete, and this class turns
 * that empty answer into an error.
 */
package observers;

import errors.BleError;

import io.reactivex.SingleObserver;
import io.reactivex.observers.DisposableMaybeObserver;

/**
 * Observes the answer of a wallbox request, a Maybe or a Single: onSuccess gets the answer and
 * onError the failure. A Maybe that ends with no answer fails as INVALID_RESULT unless a subclass
 * takes onComplete.
 */
public abstract class ResultObserver extends DisposableMaybeObserver<Object> implements SingleObserver<Object> {

    @Override
    public void onComplete() {
        onError(new BleError(BleError.ErrorCode.INVALID_RESULT));
    }
}
