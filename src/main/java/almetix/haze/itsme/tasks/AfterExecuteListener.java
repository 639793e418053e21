/*
 * Callback a task invokes after it has applied its results.
 */
package almetix.haze.itsme.tasks;

public interface AfterExecuteListener {
    void onAfterExecute();
}
