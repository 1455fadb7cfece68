package plugins

/** A plugin's binding to the host activity. */
interface ActivityBinding
