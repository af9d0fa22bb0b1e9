package app.keys;

import android.os.AsyncTask;

import h.l_2;
import h.r.a.a;
import h.r.b.o;

public final class ActionTask extends AsyncTask<Void, Void, Void> {
    private final a<l_2> action;

    public ActionTask(a<l_2> stringProvider) {
        o.f(stringProvider, StringDecoder.unpack("", '\u0003', '\u0004'));
        this.action = stringProvider;
    }

    public final a<l_2> getAction() {
        return this.action;
    }

    @Override
    public final Void doInBackground(Void... voidArr) {
        o.f(voidArr, StringDecoder.unpack("", '\u008e', '\u0000'));
        this.action.invoke();
        return null;
    }
}
