package app.keys;

import static app.keys.StringUnpacker.unpackB;

import h.r.b.o;

import java.util.ArrayList;
import java.util.List;

public interface BatchProcessor extends EventProcessor {
    final class Defaults {
        public static List<ParamsSource> processAllWith(BatchProcessor batch, Iterable<? extends ParamsSource> list) {
            o.f(list, unpackB("", '$', '\u0002'));
            ArrayList arrayList = new ArrayList();
            for (ParamsSource item : list) {
                ParamsSource processOne = batch.processOne(item);
                if (processOne != null) {
                    arrayList.add(processOne);
                }
            }
            return arrayList;
        }
    }

    ParamsSource processOne(ParamsSource item);

    List<ParamsSource> process(Iterable<? extends ParamsSource> list);
}
