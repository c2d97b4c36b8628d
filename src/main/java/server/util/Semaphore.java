package server.util;

/**
 * Implementation basique d'un sémaphore.
 *
 */
public class Semaphore
{
	private int n;
	private int waiting;

    /**
     * Initialise le sémaphore à la valeur entière n.
     */
	public Semaphore(int n)
	{
		this.n = n;
		waiting = 0;
	}

    /**
     * Opération V.
     */
	public synchronized void V()
	{
		n++;

		// Wakes a single waiter only when this V brings n back to exactly 0.
		if(n == 0 && waiting > 0)
			notify();
	}

    /**
     * Opération P.
     */
	public synchronized void P()
	{
		// Waits only once n is negative, so P succeeds without blocking while n is zero or more.
		if (n < 0)
		{
			waiting++;

			try
			{
				wait();

			} catch (InterruptedException e)
            {
				waiting--;
				LogSystem.log(e, "Une interruptedException est g\u00e9n\u00e9r\u00e9e dans Semaphore.P(). Le thread ayant effectu\u00e9 cette op\u00e9ration va \u00eatre termin\u00e9.");

				// Restores the interrupt flag and ends the thread, as logged: no permit was taken,
				// so n is left as it is.
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}

			waiting--;
		}

		n--;
	}
}
