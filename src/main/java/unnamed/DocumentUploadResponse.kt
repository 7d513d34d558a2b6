package unnamed

/** The server's answer to an uploaded user document (/api/v3/user/upload_document). */
class DocumentUploadResponse
