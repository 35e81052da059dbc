package androidx.databinding;

/** What the data-binding compiler would generate: DataBindingUtil loads this class by name to find the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		addMapper(new com.quarivel.activity.DataBinderMapperImpl());
	}
}
