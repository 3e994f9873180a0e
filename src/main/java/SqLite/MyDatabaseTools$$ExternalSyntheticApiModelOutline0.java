package SqLite;

//D8$$SyntheticClass
public final /* synthetic */ class MyDatabaseTools$$ExternalSyntheticApiModelOutline0 {
}
