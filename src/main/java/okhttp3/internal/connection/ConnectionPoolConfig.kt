package okhttp3.internal.connection

import okhttp3.internal.concurrent.TaskRunner
import java.util.concurrent.TimeUnit

/**
 * The connection pool as hls.ObjectHolder builds it: the task runner of its clean-ups and the unit
 * of its keep-alive time.
 */
class ConnectionPoolConfig(val taskRunner: TaskRunner, val timeUnit: TimeUnit)
