/*
 * Blocking and combining helpers for Play Services tasks. await blocks on a latch that a
 * continuation on a dedicated executor releases, then reads the task state. awaitUninterruptibly
 * keeps waiting on a latch through interrupts. callAsync runs a task-producing callable on an
 * executor and forwards that task's outcome. whenEither and whenEitherAsync complete with
 * whichever of two tasks first succeeds or fails.
 */
package app.install;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskUtils {
  /**
   * Continuations that release await's latch run on this executor, not the main thread, so a
   * caller blocking the main thread can still be woken.
   */
  private static final ExecutorService awaitExecutor = ExecutorUtils.newExecutor("awaitEvenIfOnMainThread task continuation executor");

  public static Object await(final Task task)
      throws InterruptedException, TimeoutException {
    final CountDownLatch countDownLatch = new CountDownLatch(1);
    task.continueWith(awaitExecutor, new Continuation() {
      @Override
      public Object then(Task task) {
        countDownLatch.countDown();
        return null;
      }
    });
    // The wait is 3 seconds on the main thread and 4 seconds elsewhere. The boolean from await is
    // ignored; the task's own state below decides the outcome.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      countDownLatch.await(3, TimeUnit.SECONDS);
    } else {
      countDownLatch.await(4, TimeUnit.SECONDS);
    }
    // Checks run in this order: success returns the result, cancellation throws, any other
    // completion wraps the task's exception, and a task still running when the wait ends gives
    // TimeoutException.
    if (task.isSuccessful())
      return task.getResult(); 
    if (task.isCanceled())
      throw new CancellationException("Task is already canceled"); 
    if (task.isComplete())
      throw new IllegalStateException(task.getException()); 
    throw new TimeoutException();
  }
  
  // Keeps waiting through interrupts and restores the interrupt flag afterwards.
  public static boolean awaitUninterruptibly(CountDownLatch latch, long timeout, TimeUnit unit) {
    boolean interrupted = false;
    try {
      // The deadline is fixed once, so each retry waits only for the time left. For example, a 5 s
      // timeout interrupted after 2 s resumes with about 3 s.
      long remainingNanos = unit.toNanos(timeout);
      long end = System.nanoTime() + remainingNanos;
      while (true) {
        try {
          return latch.await(remainingNanos, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
          interrupted = true;
          remainingNanos = end - System.nanoTime();
        } 
      } 
    } finally {
      // Re-sets the interrupt flag that the caught InterruptedException cleared, so callers still
      // see the interrupt.
      if (interrupted)
        Thread.currentThread().interrupt(); 
    } 
  }
  
  /**
   * The callable runs on the executor, and its task's continuation runs there too. The returned
   * task copies a success result or an exception.
   */
  public static Task callAsync(final Executor executor, final Callable<Task> function) {
    final TaskCompletionSource task = new TaskCompletionSource();
    executor.execute(new Runnable() {
          public void run() {
            try {
              Task taskFromFunction = function.call();
              taskFromFunction.continueWith(executor, new Continuation() {
                    public Object then(Task then) {
                      if (then.isSuccessful())
                        task.setResult(then.getResult()); 
                      else if (then.getException() != null)
                        task.setException(then.getException()); 
                      return null;
                    }
                  });
            } catch (Exception e) {
              // Covers exceptions thrown by call() and the NullPointerException raised when call()
              // returns null.
              task.setException(e);
            } 
          }
        });
    return task.getTask();
  }
  
  /**
   * The trySet calls let the first task to succeed or fail settle the result; the later one is
   * ignored.
   */
  public static Task whenEitherAsync(Executor executor, Task task1, Task task2) {
    final TaskCompletionSource source = new TaskCompletionSource();
    Continuation continuation = new Continuation() {
        public Void then(Task task) {
          if (task.isSuccessful())
            source.trySetResult(task.getResult()); 
          else if (task.getException() != null)
            source.trySetException(task.getException()); 
          return null;
        }
      };
    task1.continueWith(executor, continuation);
    task2.continueWith(executor, continuation);
    return source.getTask();
  }
  
  /**
   * Same as whenEitherAsync, but without an executor the continuations run on the Play Services
   * default, the main thread.
   */
  public static Task whenEither(Task task1, Task task2) {
    final TaskCompletionSource source = new TaskCompletionSource();
    Continuation continuation = new Continuation() {
        public Void then(Task task) {
          if (task.isSuccessful())
            source.trySetResult(task.getResult()); 
          else if (task.getException() != null)
            source.trySetException(task.getException()); 
          return null;
        }
      };
    task1.continueWith(continuation);
    task2.continueWith(continuation);
    return source.getTask();
  }
}
