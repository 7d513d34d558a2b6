package unnamed

/** The server's answer to one menu (<pax url>/menu/<id>). */
class MenuResponse(val data: MenuItems? = null)
