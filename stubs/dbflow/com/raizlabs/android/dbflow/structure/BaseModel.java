// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: a model that saves itself through the
// adapter of its class; async() does the same on the database's background queue.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return adapter().save(this);
    }

    public long insert() {
        return adapter().insert(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }

    public AsyncModel async() {
        return new AsyncModel();
    }

    public final class AsyncModel {
        private void run(Runnable work) {
            adapter().getDatabaseDefinition().getTransactionQueue().execute(work);
        }

        public void save() {
            run(new Runnable() {
                @Override
                public void run() {
                    BaseModel.this.save();
                }
            });
        }

        public void insert() {
            run(new Runnable() {
                @Override
                public void run() {
                    BaseModel.this.insert();
                }
            });
        }

        public void update() {
            run(new Runnable() {
                @Override
                public void run() {
                    BaseModel.this.update();
                }
            });
        }

        public void delete() {
            run(new Runnable() {
                @Override
                public void run() {
                    BaseModel.this.delete();
                }
            });
        }
    }
}
