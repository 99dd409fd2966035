package common.Moreapp.manager;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for one-shot background tasks: execute() runs doInBackground on a shared pool, and
 * results, progress and cancels come back as messages to one static handler.
 */
public abstract class AppAsyncTask<Params, Progress, Result> {
    private static final int CORE_POOL_SIZE = 20;
    private static final int MAXIMUM_POOL_SIZE = 128;
    /**
     * In seconds: threads above the 20 core threads are retired after 10 idle seconds.
     */
    private static final int KEEP_ALIVE = 10;

    /**
     * With 20 core threads and room for 10 queued tasks, the 21st to 30th concurrent tasks wait
     * here. Only then are extra threads started, up to 128. Once 128 are busy and 10 are queued,
     * execute() is refused by ThreadPoolExecutor with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                                                                              KEEP_ALIVE, TimeUnit.SECONDS,
                                                                              WORK_QUEUE, THREAD_FACTORY);

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first loads this class. onPostExecute, onProgressUpdate and onCancelled run on that thread.
     */
    @SuppressWarnings({"UnusedDeclaration"}) private static final InternalHandler HANDLER = new InternalHandler();

    private static final String LOG_TAG = AppAsyncTask.class.getSimpleName();

    /**
     * Indicates the current status of the task. Each status will be set only once during the
     * lifetime of a task.
     */
    @SuppressWarnings("UnusedDeclaration")
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AppAsyncTask#onPostExecute} has finished.
         */
        FINISHED,
    }

    private final WorkerRunnable<Params, Result> mWorker;
    private final FutureTask<Result> mFuture;

    @SuppressWarnings({"UnusedDeclaration"}) private volatile Status mStatus = Status.PENDING;


    /**
     * Creates a new asynchronous task.
     */
    @SuppressWarnings({"UnnecessaryInterfaceModifier"})
    public AppAsyncTask() {
        mWorker = new BackgroundWorker();
        // done() runs on the pool thread that completed or cancelled the future, or on the thread
        // that called cancel().
        mFuture = new FutureTask<Result>(mWorker) {
            @SuppressWarnings({"unchecked"})
            @Override
            protected void done() {
                Result result = null;
                try {
                    // The future is already complete here, so get() does not block.
                    result = get();
                } catch (InterruptedException e) {
                    // An interrupt leaves result null, and null is still posted as a normal
                    // result.
                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    // Rethrown on the pool thread, so no message is posted and neither
                    // onPostExecute nor onCancelled runs.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                                               e.getCause());
                } catch (CancellationException e) {
                    // The (Result[]) cast passes a null array rather than a one-element array, so
                    // data is null. The cancel branch of the handler never reads it. Only the
                    // result path reaches finish(), so after a cancel the status stays RUNNING and
                    // execute() keeps refusing.
                    HANDLER.obtainMessage(MESSAGE_POST_CANCEL,
                                          new AsyncTaskResult<Result>(AppAsyncTask.this,
                                                                        (Result[]) null)).sendToTarget();
                    return;
                } catch (Throwable t) {
                    new RuntimeException("An error occured while executing "
                                         + "doInBackground()", t);
                }
                // Varargs wrap the single result as data = {result}, which is why the handler
                // reads data[0].
                HANDLER.obtainMessage(MESSAGE_POST_RESULT,
                                      new AsyncTaskResult<Result>(AppAsyncTask.this, result)).sendToTarget();
            }
        };
    }

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the calling thread of {@link #execute} before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    protected void onPreExecute() {
    }

    /**
     * Runs after {@link #doInBackground}. The specified result is the value
     * returned
     * by {@link #doInBackground}.
     * <p/>
     * This method won't be invoked if the task was cancelled.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled()
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(Result result) {
    }

    /**
     * Called with the values carried by a progress message.
     *
     * @param values The values indicating progress.
     * @see #doInBackground
     */
    protected void onProgressUpdate(Progress... values) {
    }

    // Called instead of onPostExecute when the task was cancelled.
    protected void onCancelled() {
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed normally.
     *
     * @return <tt>true</tt> if task was cancelled before it completed
     * @see #cancel(boolean)
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    /**
     * <p>Attempts to cancel execution of this task. This attempt will fail if the task has
     * already
     * completed, already been cancelled, or could not be cancelled for some other reason. If
     * successful,
     * and this task has not started when <tt>cancel</tt> is called, this task should never run. If
     * the task has already started, then the <tt>mayInterruptIfRunning</tt> parameter determines
     * whether the thread executing this task should be interrupted in an attempt to stop the task.
     * </p>
     *
     * @param mayInterruptIfRunning <tt>true</tt> if the thread executing this task should be
     *                              interrupted; otherwise, in-progress tasks are allowed to
     *                              complete.
     * @return <tt>false</tt> if the task could not be cancelled, typically because it has already
     *         completed normally; <tt>true</tt> otherwise
     * @see #isCancelled()
     * @see #onCancelled()
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Waits if necessary for the computation to complete, and then retrieves its result.
     *
     * @return The computed result.
     * @throws java.util.concurrent.CancellationException
     *                              If the computation was cancelled.
     * @throws java.util.concurrent.ExecutionException
     *                              If the computation threw an exception.
     * @throws InterruptedException If the current thread was interrupted while waiting.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    /**
     * Waits if necessary for at most the given time for the computation to complete, and then
     * retrieves its result.
     *
     * @param timeout the maximum time to wait
     * @param unit    the time unit of the timeout argument
     * @return The computed result.
     * @throws java.util.concurrent.CancellationException
     *                              If the computation was cancelled.
     * @throws java.util.concurrent.ExecutionException
     *                              If the computation threw an exception.
     * @throws InterruptedException If the current thread was interrupted while waiting.
     * @throws java.util.concurrent.TimeoutException
     *                              If the wait timed out.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    /**
     * <p>Executes the task with the specified parameters. The task returns
     * itself (this) so that the caller can keep a reference to it.</p>
     *
     * @param params The parameters of the task.
     * @return This instance of AppAsyncTask.
     * @throws IllegalStateException If {@link #getStatus()} returns either
     *                               {@link Status#RUNNING} or {@link Status#FINISHED}.
     */
    public final AppAsyncTask<Params, Progress, Result> execute(Params... params) {
        // PENDING is the only state that may run; the default branch cannot be reached.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task:" + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already "
                                                    + "been executed "
                                                    + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        // Set before onPreExecute, so a nested execute() from inside onPreExecute throws.
        mStatus = Status.RUNNING;

        // Runs synchronously on the caller's thread before anything is queued.
        onPreExecute();

        // Must be assigned before the future is handed to the executor, which publishes it to the
        // worker thread.
        mWorker.params = params;
        EXECUTOR.execute(mFuture);

        return this;
    }

    private void finish(Result result) {
        if (isCancelled()) {
            result = null;
        }
        onPostExecute(result);
        // Set only after onPostExecute returns, so getStatus() still reports RUNNING inside
        // onPostExecute.
        mStatus = Status.FINISHED;
    }

    static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // Every message carries an AsyncTaskResult whose task is raw-typed, so the callbacks
            // are reached without checked generics.
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                case MESSAGE_POST_CANCEL:
                    result.task.onCancelled();
                    break;
            }
        }
    }

    @SuppressWarnings("RawUseOfParameterizedType")
    abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        @SuppressWarnings({"UnusedDeclaration"})
        Params[] params;

        private WorkerRunnable() {
        }
    }

    /**
     * Pairs a task with its data so one static handler can serve every task.
     */
    static class AsyncTaskResult<Data> {
        @SuppressWarnings("rawtypes")
        final AppAsyncTask task;
        @SuppressWarnings("rawtypes")
        final Data[] data;

        AsyncTaskResult(AppAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Names are numbered from 1 across the pool's lifetime, e.g. #1, #2, ...
            return new Thread(r, "WhatsAppAsyncTask #" + mCount.getAndIncrement());
        }
    }

    class BackgroundWorker extends WorkerRunnable<Params, Result> {
        public Result call() throws Exception {
            // Pool threads run at background priority so the work yields to the looper thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground(params);
        }
    }
}
