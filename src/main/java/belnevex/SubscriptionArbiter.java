/*
 * Wraps a downstream Subscriber and serves as both the upstream's subscriber and the downstream's
 * Subscription. Requests made before the upstream Subscription arrives build up in requested, and
 * SubscriptionHelper replays them when the Subscription is set once. An invalid request amount or
 * a second onSubscribe cancels the upstream and is reported downstream as an error. All signals go
 * through HalfSerializer, which uses this AtomicInteger's value and the error holder so that
 * onNext and the terminal events are never delivered at the same time.
 */
package belnevex;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

/**
 * Subscriber that checks the §2.12 and §3.9 rules and forwards every signal
 * to the downstream through HalfSerializer.
 * @param <T> the value type
 */
public class SubscriptionArbiter<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
    private static final long serialVersionUID = -4945028590049415624L;

    public final Subscriber<? super T> downstream;

    public final AtomicThrowable error;

    /**
     * Holds requested amounts until the upstream Subscription is set.
     */
    public final AtomicLong requested;

    public final AtomicReference<Subscription> subscription;

    public volatile boolean done;

    /**
     * Lets only the first onSubscribe call through.
     */
    public final AtomicBoolean subscribed;


    public SubscriptionArbiter(Subscriber<? super T> downstream) {
        this.downstream = downstream;
        this.error = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<Subscription>();
        this.subscribed = new AtomicBoolean();
    }


    @Override
    public void request(long n) {
        // A zero or negative amount cancels the upstream and sends an error that includes the
        // amount, for example -1.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(subscription, requested, n);
        }
    }


    @Override
    public void cancel() {
        // Once a terminal event has started, cancel no longer touches the upstream.
        if (!done) {
            SubscriptionHelper.cancel(subscription);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (subscribed.compareAndSet(false, true)) {
            // The downstream gets this object before the upstream is attached, so any request it
            // makes inside onSubscribe is held and then forwarded by deferredSetOnce.
            downstream.onSubscribe(this);

            SubscriptionHelper.deferredSetOnce(subscription, requested, s);
        } else {
            // The extra Subscription is cancelled, the current upstream is cancelled too, and the
            // downstream receives an error.
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onNext(T value) {
        HalfSerializer.onNext(downstream, value, this, error);
    }

    @Override
    public void onError(Throwable throwable) {
        // done is set before forwarding, so a cancel from the downstream during the terminal event
        // skips the upstream.
        done = true;
        HalfSerializer.onError(downstream, throwable, this, error);
    }

    @Override
    public void onComplete() {
        done = true;
        HalfSerializer.onComplete(downstream, this, error);
    }
}
