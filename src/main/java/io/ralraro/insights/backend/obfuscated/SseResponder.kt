/*
 * Streams the results of background tasks to an HTTP client as Server-Sent Events. Each
 * publishAsync starts its task on CompletableFuture's default pool, and once the task has a value,
 * sends one JSON event per pipeline function. whenAllComplete must come after every publishAsync,
 * since it waits only on futures added so far. It then sends "done" and closes the stream, or
 * closes it with an error if a task or pipeline step threw.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import org.springframework.http.MediaType
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

class SseResponder {

    /**
     * A timeout of Long.MAX_VALUE milliseconds keeps the emitter open for as long as the tasks
     * run.
     */
    private val emitter = SseEmitter(Long.MAX_VALUE)
    private val pendingFutures : MutableList<CompletableFuture<Void>> = mutableListOf()
    private val mapper = ObjectMapper()

    fun <T> publishAsync(task: Supplier<T>, pipeline: List<(input : T) -> Any?>): SseResponder {
        pendingFutures.add(CompletableFuture.supplyAsync(task).thenAccept { runPipeline(pipeline, it) })
        return this
    }

    fun whenAllComplete(): SseEmitter {
        CompletableFuture.allOf(*pendingFutures.toTypedArray()).whenComplete { _, throwable -> completeStream(throwable) }
        return emitter
    }

    private fun sendJson(payload: Any?) {
        try {
            val serializedPayload = mapper.writeValueAsString(payload)
            emitter.send(
                SseEmitter.event()
                    .data(serializedPayload, MediaType.APPLICATION_JSON)
            )
        }
        catch (ex: Exception) {
            emitter.completeWithError(ex)
        }
    }

    private fun <T> runPipeline(pipeline: List<(input : T) -> Any?>, input: T) {
        for (transform in pipeline) { sendJson(transform(input)) }
    }

    private fun completeStream(ex: Throwable?) {
        // allOf hands over the failure wrapped in a CompletionException, and the stream is closed
        // with that wrapper.
        if (ex != null) { emitter.completeWithError(ex) }
        else {
            try {
                emitter.send(SseEmitter.event().data("done"))
                emitter.complete()
            }
            catch (inner: Exception) { emitter.completeWithError(inner) }
        }
    }
}
