// Stand-in for time.api.model.DateTime (no such library is served): the type of PodTalk's
// start_datetime and end_datetime fields, which nothing reads.
package time.api.model;

public class DateTime {
}
