/*
 * Checked exception holding only a message; it extends Throwable directly.
 */
package redis.clients.bsj.task;

public class ParallelException extends Throwable {

	private static final long serialVersionUID = 1L;

	public ParallelException(String message) {
		super(message);

	}

}
