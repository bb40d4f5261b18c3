package app.weather.widget;

// The promo package's remote service; no method of it is called.
interface IRemoteService {
}
