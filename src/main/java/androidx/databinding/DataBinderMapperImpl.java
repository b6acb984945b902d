/*
 * The constructor adds one delegate, and the merged base class answers lookups from the mappers
 * added to it.
 */
package androidx.databinding;

/**
 * Created by DataBindingUtil's static initializer; hands every lookup to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.renvodor.DataBinderMapperImpl());
    }
}
