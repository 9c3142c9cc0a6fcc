/**
 * Loader class is the animation thread for loading state.
 */
final class Loader implements Runnable {
    int total;

    public boolean stopped;

    private final MainCanvas owner;

    public Loader(MainCanvas get_owner, int get_total) {
        owner = get_owner;
        total = get_total;
    }

    /**
     * Shows progress rising from 0 to 90% of total in ten frames, then the owner's final percent.
     * Setting stopped ends the loop early, and the final frame is drawn anyway.
     */
    public final void run() {
        for (int i = 0; i < 10; i++) {
            long timeBefore = System.currentTimeMillis();
            // Integer math: with total 73, frame 5 shows 73 * 5 / 10 = 36.
            owner.setProgress(total * i / 10);
            owner.refreshScreen();
            try {
                Thread.yield();
            } catch (Exception e) {
            }
            // Ensure that delays are the same on all devices
            long delta = System.currentTimeMillis() - timeBefore;
            // Pads each frame to at least 40 ms, so the ten frames take about 400 ms.
            if (delta < 40) {
                try {
                    Thread.sleep(40 - delta);
                } catch (Exception e) {
                }
            }
            if (stopped) {
                break;
            }
        }
        owner.setProgress(owner.getPercent());
        owner.refreshScreen();
    }
}// class Loader
