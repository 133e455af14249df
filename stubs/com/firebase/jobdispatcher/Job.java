// Stand-in for Firebase JobDispatcher's job (not served here): the service to run, a tag, extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The driver here posts each job to run next, with no queue of pending jobs by tag, so
         * there is no earlier job to replace and every job runs.
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
