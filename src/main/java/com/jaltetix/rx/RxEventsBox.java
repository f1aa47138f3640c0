/*
 * Groups event payload types. NetworkStateEvent carries a connectivity flag fixed at construction.
 * ReceiverEvent and PostUpdateEvent each carry a callback, through which a screenshot bitmap is
 * handed in or pulled out.
 */
package com.jaltetix.rx;

import android.graphics.Bitmap;

public class RxEventsBox {

    public static class NetworkStateEvent{

        private boolean isAvailable;

        public NetworkStateEvent(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }

        public boolean isAvailable() {
            return isAvailable;
        }
    }

    public static class ReceiverEvent{
        public interface IGetter{
            void setScreenShot(Bitmap screenShot);
        }

        public IGetter mGetter;

        public ReceiverEvent(IGetter getter){
            mGetter = getter;
        }
    }

    public static class PostUpdateEvent{
        public interface IGetter{
            Bitmap getScreenShot();
        }

        public IGetter mGetter;

        public PostUpdateEvent(IGetter getter){
            mGetter = getter;
        }
    }
}
