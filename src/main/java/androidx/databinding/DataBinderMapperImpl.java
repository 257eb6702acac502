package androidx.databinding;

/** The app's merged mapper, the one DataBindingUtil loads: the app's mapper and its dependencies. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jalmetro.call.DataBinderMapperImpl());
  }
}
