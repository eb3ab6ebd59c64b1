package ads.rate

import android.content.Context

/** The progress of the user's tasks, by task id, kept on the device. */
class TaskStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("user_tasks", Context.MODE_PRIVATE)

    /** Adds count to the progress of a task. */
    fun submitTask(taskId: Int, count: Int) {
        prefs.edit().putInt("task_$taskId", getProgress(taskId) + count).apply()
    }

    fun getProgress(taskId: Int): Int = prefs.getInt("task_$taskId", 0)
}
