// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data-binding compiler (not used here) generates
// for the app: it merges the app's mapper, com.welbemex.bootstrap.DataBinderMapperImpl.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welbemex.bootstrap.DataBinderMapperImpl());
    }
}
